/*
 * Shows a report summary: a title bar painted with a vertical gradient and, below it, a grid of
 * value labels placed by per-field configuration. setSummaryConfiguration builds the layout and
 * registers one value panel per field key. setData then fills those panels by looking up the same
 * keys, so the configuration has to be set first and every key in the data needs a panel. A null
 * or hidden configuration leaves the current content as it is.
 */
package com.dalmedex.icebox.icecore.reporttable.ui.views.main;

import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableAlignment;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableSummaryConfiguration;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableSummaryFieldConfiguration;
import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableData;
import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableSummary;
import com.dalmedex.icebox.icecore.reporttable.data.providers.values.ReportTableValue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Paint;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class ReportTableSummaryPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    private JPanel centerPanel;
    private JLabel titleLabel;
    private FancyTitlePanel titlePanel;
    /**
     * Value panels keyed by field key; initComponents fills it and setData reads it.
     */
    private HashMap<String, SummaryValuePanel> summaryComponents = new HashMap<>();

    /**
     * Rebuilds only when the configuration is visible. removeAll drops the earlier children, and
     * put replaces any panel already registered under the same key.
     */
    private void initComponents(String title, ReportTableSummaryConfiguration summaryConfig) {
        if (summaryConfig != null && summaryConfig.isVisible()) {
            removeAll();
            setLayout(new GridBagLayout());
            GridBagConstraints headerGbc = new GridBagConstraints();
            centerPanel = new JPanel(new GridBagLayout());
            titleLabel = new JLabel(title);
            titlePanel = new FancyTitlePanel();

            GridBagConstraints titleGbc = new GridBagConstraints();
            titleGbc.insets = new Insets(2, 0, 2, 0);
            titleGbc.gridx = 0;
            titleGbc.gridy = 0;
            titleGbc.fill = GridBagConstraints.NONE;
            titleGbc.anchor = GridBagConstraints.WEST;
            titleGbc.weightx = 1.0;

            titlePanel.add(titleLabel, titleGbc);

            headerGbc.anchor = GridBagConstraints.FIRST_LINE_START;

            Map<String, ReportTableSummaryFieldConfiguration> configs = summaryConfig.getFieldConfigurations();
            // headerGbc is reused for every field: each pass resets position, weights and fill,
            // and the anchor set once applies to all fields.
            for (String key : configs.keySet()) {
                ReportTableSummaryFieldConfiguration config = configs.get(key);
                headerGbc.gridx = config.getGridX();
                headerGbc.gridy = config.getGridY();
                headerGbc.weightx = config.getWeightX();
                headerGbc.weighty = config.getWeightY();
                headerGbc.fill = GridBagConstraints.HORIZONTAL;

                SummaryValuePanel valuePanel = new SummaryValuePanel(config.getAlignment(), config.getBorder());
                centerPanel.add(valuePanel, headerGbc);
                summaryComponents.put(key, valuePanel);
            }

            // Row 0 holds the title bar with a 10-pixel top gap and fills only horizontally. Row 1
            // holds the value grid, and with weighty 1.0 it takes all extra height.
            GridBagConstraints mainGbc = new GridBagConstraints();
            mainGbc.insets = new Insets(10, 0, 0, 0);
            mainGbc.gridx = 0;
            mainGbc.gridy = 0;
            mainGbc.fill = GridBagConstraints.HORIZONTAL;
            mainGbc.anchor = GridBagConstraints.FIRST_LINE_START;
            mainGbc.weightx = 1.0;

            add(titlePanel, mainGbc);

            mainGbc.insets = new Insets(0, 0, 0, 0);
            mainGbc.gridy = 1;
            mainGbc.fill = GridBagConstraints.BOTH;
            mainGbc.weighty = 1.0;

            add(centerPanel, mainGbc);
        }
    }

    public void setSummaryConfiguration(String title, ReportTableSummaryConfiguration summaryConfig) {
        initComponents(title, summaryConfig);
    }

    /**
     * For each key in the summary values, the value is cast to String and shown in that key's
     * panel; a null summary leaves all labels as they were.
     */
    public void setData(ReportTableData data) {
        ReportTableSummary summary = data.getSummary();
        if(summary != null) {
            HashMap<String, ReportTableValue> fieldValues = summary.getValues();
            for (String key : fieldValues.keySet()) {
                SummaryValuePanel summaryValuePanel = summaryComponents.get(key);
                String summaryFieldValue = (String) fieldValues.get(key).getValue();
                summaryValuePanel.setText(summaryFieldValue);
            }
        }
    }

    /**
     * Title container with an etched border; its gradient background is drawn under its children.
     */
    private class FancyTitlePanel extends JPanel {

        public FancyTitlePanel() {
            super(new GridBagLayout());
            setBorder(BorderFactory.createEtchedBorder());
        }

        @Override
        protected void paintComponent(Graphics g) {
            // Marked non-opaque so that super.paintComponent does not fill the background over the
            // gradient just drawn.
            setOpaque(false);

            Color colorUpper = new Color(255, 255, 255);
            Color colorLower = new Color(215, 215, 215);

            Graphics2D g2d = (Graphics2D) g;
            Paint oldPaint = g2d.getPaint();

            // The gradient ends at height + 5, so the bottom edge stops just short of the full
            // lower grey.
            g2d.setPaint(new GradientPaint(0f, 0f, colorUpper, 0f, this.getHeight() + 5, colorLower));
            Dimension d = getSize();
            g.fillRect(0, 0, d.width, d.height);

            super.paintComponent(g);
            // Restores the previous paint so that later painting with this Graphics is unaffected.
            g2d.setPaint(oldPaint);
        }
    }

    private class SummaryValuePanel extends JPanel {

        private JLabel value;

        /**
         * Any alignment other than LEFT_ALIGN or CENTER_ALIGN, including null, anchors the label
         * to the right. weightx 1.0 lets the cell take the panel's width, which gives the anchor
         * room to act.
         */
        public SummaryValuePanel(ReportTableAlignment alignment, Border border) {
            super(new GridBagLayout());
            GridBagConstraints valueGbc = new GridBagConstraints();

            valueGbc.weightx = 1.0;
            if (ReportTableAlignment.LEFT_ALIGN.equals(alignment)) {
                valueGbc.anchor = GridBagConstraints.WEST;
            } else if (ReportTableAlignment.CENTER_ALIGN.equals(alignment)) {
                valueGbc.anchor = GridBagConstraints.CENTER;
            } else {
                valueGbc.anchor = GridBagConstraints.EAST;
            }

            valueGbc.insets = new Insets(2, 0, 2, 0);
            value = new JLabel();

            add(value, valueGbc);
            setBackground(Color.WHITE);
            setBorder(border);
        }

        public void setText(String text) {
            value.setText(text);
        }
    }
}
