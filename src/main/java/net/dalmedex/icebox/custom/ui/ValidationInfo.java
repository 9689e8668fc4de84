package net.dalmedex.icebox.custom.ui;

public class ValidationInfo
{
}
