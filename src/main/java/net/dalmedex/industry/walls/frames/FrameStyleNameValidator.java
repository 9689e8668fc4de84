package net.dalmedex.industry.walls.frames;

/**
 * Rules for frame style names. A style is saved in a file named after it, so a name must not be
 * empty and must not hold characters that a file name can not hold.
 */
public class FrameStyleNameValidator
{
	/** The name given to a style whose name can not be made valid. */
	public static final String INVALID_STYLE_NAME = "Invalid_Style_Name";

	/** The rules for frame styles: file name characters are replaced by '_'. */
	public static final FrameStyleNameValidator DEFAULT_FRAME_STYLE_NAME_VALIDATOR = new FrameStyleNameValidator("\\/:*?\"<>|", '_');

	private final String forbiddenCharacters;
	private final char replacement;

	public FrameStyleNameValidator(String forbiddenCharacters, char replacement)
	{
		this.forbiddenCharacters = forbiddenCharacters;
		this.replacement = replacement;
	}

	/**
	 * The name with surrounding blanks removed and each forbidden or control character replaced;
	 * {@link #INVALID_STYLE_NAME} when nothing is left.
	 */
	public static String convertToValidStyleName(String name, FrameStyleNameValidator validator)
	{
		if (name == null)
		{
			return INVALID_STYLE_NAME;
		}
		String trimmed = name.trim();
		StringBuilder sb = new StringBuilder(trimmed.length());
		for (int i = 0; i < trimmed.length(); i++)
		{
			char c = trimmed.charAt(i);
			if (Character.isISOControl(c) || validator.forbiddenCharacters.indexOf(c) >= 0)
			{
				sb.append(validator.replacement);
			}
			else
			{
				sb.append(c);
			}
		}
		return sb.length() == 0 ? INVALID_STYLE_NAME : sb.toString();
	}

	/**
	 * True when the name is already valid as it is.
	 */
	public static boolean isValidStyleName(String name, FrameStyleNameValidator validator)
	{
		return name != null && !INVALID_STYLE_NAME.equals(name) && name.equals(convertToValidStyleName(name, validator));
	}
}
