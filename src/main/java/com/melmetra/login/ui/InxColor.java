package com.melmetra.login.ui;

import java.awt.Color;

/**
 * Contains all colors which are used in the melmetra user interface.
 *
 */
public enum InxColor {
    /**
     * Used in borders and other parts of the UI.
     */
    MELMETRA_GRAY(231, 231, 232),
    /**
     * Used in borders and other parts of the UI.
     */
    MELMETRA_DARK_GRAY(128, 128, 128),
    /**
     * Used in borders and other parts of the UI.
     */
    MELMETRA_BLUE(122, 189, 214),
    /**
     * Used in borders and other parts of the UI.
     */
    MELMETRA_LIGHT_BLUE(202, 224, 235),
    /**
     * Used in borders and other parts of the UI.
     */
    MELMETRA_ERROR_RED(255, 0, 0),

    /**
     * Used in borders and other parts of the UI.
     */
    MELMETRA_BACKGROUND(Color.WHITE),


    /**
     * Standard color to use in navigation elements.
     */
    NAV_BLUE("0xbcdeea"),

    /**
     * Standard color to use in navigation elements.
     */
    NAV_LIGHT_GRAY(225, 225, 225),

    /**
     * Standard color to use in navigation elements.
     */
    NAV_GRAY(209, 209, 209),

    /**
     * Standard color to use as background for error panels.
     */
    ERROR_PANEL_BACKGROUND(245, 229, 229),

    /**
     * Standard color to use as background for info panels.
     */
    INFO_PANEL_BACKGROUND(231, 247, 183),

    /**
     * Standard background color for tables in the error state.
     */
    TABLE_ERROR_BACKGROUND(255, 200, 200),

    /**
     * Standard background color for table in the warning state.
     */
    TABLE_WARNING_BACKGROUND(255, 255, 187),

    /**
     * Start color for gradient fill of selected elements.
     */
    SELECTION_START("0x84d5f3"),

    /**
     * End color for gradient fill of selected elements.
     */
    SELECTION_END("0x77c0db"),

    /**
     * Start color for gradient fill of selected elements gloss.
     */
    SELECTION_GLOSS_START("0x6db1cb"),

    /**
     * End color for gradient fill of selected elements gloss.
     */
    SELECTION_GLOSS_END("0x63a9c3"),

    /**
     * Start color for gradient fill of deselected elements.
     */
    DESELECTION_START("0xeff0ef"),

    /**
     * End color for gradient fill of deselected elements.
     */
    DESELECTION_END("0xe3e3e3"),

    /**
     * Start color for gradient fill of deselected elements gloss.
     */
    DESELECTION_GLOSS_START("0xdcdcdc"),

    /**
     * End color for gradient fill of deselected elements gloss.
     */
    DESELECTION_GLOSS_END("0xdddddd"),

    /**
     * Start color for gradient fill of selected elements with errors.
     */
    ERROR_SELECTION_START("0xf38484"),

    /**
     * End color for gradient fill of selected elements with errors.
     */
    ERROR_SELECTION_END("0xdb7777"),

    /**
     * Start color for gradient fill of selected error elements gloss.
     */
    ERROR_SELECTION_GLOSS_START("0xcb6d6d"),

    /**
     * End color for gradient fill of selected error elements gloss.
     */
    ERROR_SELECTION_GLOSS_END("0xc26364"),

    /**
     * Start color for gradient fill of deselected elements with errors.
     */
    ERROR_DESELECTION_START("0xf5e5e5"),

    /**
     * End color for gradient fill of deselected elements with errors.
     */
    ERROR_DESELECTION_END("0xe3d6d6"),

    /**
     * Start color for gradient fill of deselected error elements gloss.
     */
    ERROR_DESELECTION_GLOSS_START("0xdcbcbc"),

    /**
     * End color for gradient fill of deselected error elements gloss.
     */
    ERROR_DESELECTION_GLOSS_END("0xdcb9b9"),

    /**
     * Start color for gradient fill of selected fine elements.
     */
    FINE_SELECTION_START("0xa8d1ab"),

    /**
     * End color for gradient fill of selected fine elements.
     */
    FINE_SELECTION_END("0x9bca9e"),

    /**
     * Start color for gradient fill of selected fine elements gloss.
     */
    FINE_SELECTION_GLOSS_START("0x88b78b"),

    /**
     * End color for gradient fill of selected fine elements gloss.
     */
    FINE_SELECTION_GLOSS_END("0x80b484"),

    /**
     * Start color for gradient fill of deselected fine elements.
     */
    FINE_DESELECTION_START("0xeaf3ea"),

    /**
     * End color for gradient fill of deselected fine elements.
     */
    FINE_DESELECTION_END("0xdcedde"),

    /**
     * Start color for gradient fill of deselected fine elements gloss.
     */
    FINE_DESELECTION_GLOSS_START("0xbbd2bd"),

    /**
     * End color for gradient fill of deselected fine elements gloss.
     */
    FINE_DESELECTION_GLOSS_END("0xb9d2bb"),

    /**
     * Start color for gradient fill of detailed infos panel button panel.
     */
    TOOLBAR_PANEL_START("0xf5f6f5"),

    /**
     * End color for gradient fill of detailed infos panel button panel.
     */
    TOOLBAR_PANEL_END("0xededed"),

    /**
     * Color of the border of the button panel of the detailed infos panel.
     */
    TOOLBAR_PANEL_BORDER("0xe0e0e0"),

    /**
     * Color of the vertical dividers used to separate elements on the toolbar.
     */
    TOOLBAR_SEPARATOR("0x646464"),

    /**
     * Start color for gradient fill of navigation table header.
     */
    TABLE_HEADER_START(TOOLBAR_PANEL_START),

    /**
     * End color for gradient fill of navigation table header.
     */
    TABLE_HEADER_END(TOOLBAR_PANEL_END),

    /**
     * Color for the navigation tables grid lines.
     */
    TABLE_GRID("0xb2b3b6"),

    /**
     * Alternating table cell background color used in table editors (for example: Mail items and contents).
     */
    TABLE_CELL_ALTERNATING_BACKGROUND("0xfafafa"),

    /**
     * Color of the labels used for headings in the new dashboard.
     */
    CAPTION_LABEL(SELECTION_GLOSS_END),

    /**
     * Color of the labels used for secondary headings in the new dashboard.
     */
    COCKPIT_SUBTITLE(Color.GRAY),

    /**
     * Color of the labels used for panel titles in the cockpit.
     */
    COCKPIT_PANEL_TITLE(Color.BLACK),

    /**
     * Start color for gradient fill of cockpit overview panel header.
     */
    COCKPIT_PANEL_HEADER_START(TOOLBAR_PANEL_START),

    /**
     * End color for gradient fill of cockpit overview panel header.
     */
    COCKPIT_PANEL_HEADER_END(TOOLBAR_PANEL_END),

    /**
     * Color of the cockpit overview panel footer index icons.
     */
    COCKPIT_PANEL_FOOTER(NAV_LIGHT_GRAY),

    /**
     * Color of the selected row (table) in the cockpit overview panel table.
     */
    COCKPIT_SELECTED_ROW(NAV_BLUE),

    /**
     * Color for the cockpit table's grid lines.
     */
    COCKPIT_TABLE_GRID(TABLE_GRID),

    /**
     * Color of the detail line in the cockpit overview panel table.
     */
    COCKPIT_DETAIL_LINE(NAV_LIGHT_GRAY),

    /**
     * Color for the detail panel's table grid lines.
     */
    DETAIL_PANEL_GRID(TABLE_GRID),

    /**
     * Color of the labels used for panel titles in the detail panels.
     */
    DETAIL_PANEL_TITLE(Color.BLACK),

    /**
     * Color of the labels used for subheadings in the new dashboard.
     */
    SECTION_HEADING_FONT_COLOR(SELECTION_GLOSS_END),

    /**
     * Color of the rows in the preview/editor tables.
     */
    COCKPIT_SECOND_ROW(162, 162, 162),


    /**
     * Color of the Editor Panel Border
     */
    EDITOR_PANEL_BORDER(TABLE_GRID),

    /**
     * Color of the Statistic recipient
     */
    STATISTIC_RECIPIENT_COLOR("0xbddeea"),

    /**
     * Color of the Statistic opening
     */
    STATISTIC_OPENING_COLOR("0xfed61d"),

    /**
     * Color of the Statistic click
     */
    STATISTIC_CLICK_COLOR("0x1db615"),

    /**
     * Color of the Statistic bounces
     */
    STATISTIC_BOUNCES_COLOR("0x0372a0"),

    /**
     * Color of the Statistic unsubscription
     */
    STATISTIC_UNSUBSCRIPTION_COLOR("0xd71313"),

    /**
     * Color of the HardBounce Schrift
     */
    STATISTIC_HARDBOUNCE_COLOR(227, 33, 32),

    /**
     * Color of the SoftBounce Schrift
     */
    STATISTIC_SOFTBOUNCE_COLOR(242, 148, 0),

    /**
     * Color of the UnknownBounce Schrift
     */
    STATISTIC_UNKNOWNBOUNCE_COLOR(121, 182, 62),

    /**
     * Schrift color for green letters
     */
    STATE_GREEN(new Color(0, 128, 0)),

    /**
     * Schrift color for red letters
     */
    STATE_RED(new Color(255, 0, 0)),

    /**
     * Schrift color for black letters
     */
    STATE_BLACK(Color.BLACK),

    /**
     * Schrift color for black letters
     */
    XML_EDITOR_TEXT_FOREGROUND(Color.BLACK),

    /**
     * Background color of the XMLEditor
     */
    XML_EDITOR_PANEL_BACKGROUND(Color.WHITE),

    /**
     * Background color of a selected child node
     */
    XML_EDITOR_SELECTED_CHILD_NODE_BACKGROUND(226, 246, 255),

    /**
     * Background color of the Rights Manager - General Internal Columns are Greyish
     */
    INTERNAL_COLUMN_COLOR_BACKGROUND(235, 235, 235),

    /**
     * Background color of the Rights Manager - General Membership Columns are Greenish
     */
    MEMBERSHIP_COLUMN_COLOR_BACKGROUND(235, 245, 235);

    private final Color color;

    /**
     * Color.decode accepts the "0x" prefix used by the hex constants; a malformed string throws
     * NumberFormatException during enum initialization.
     */
    InxColor(String hexValue) {
        this.color = Color.decode(hexValue);
    }

    InxColor(Color color) {
        this.color = color;
    }

    /**
     * Copies the referenced constant's Color, so the referenced constant must be declared earlier
     * in the enum or it is still null here.
     */
    InxColor(InxColor color) {
        this.color = color.getColor();
    }

    /**
     * Each component must be in 0..255, or the Color constructor throws IllegalArgumentException.
     */
    InxColor(int red, int green, int blue) {
        color = new Color(red, green, blue);
    }

    public Color getColor() {
        return color;
    }

    /**
     * Returns the color in CSS notation
     * <p/>
     * <pre>
     * #[a-f0-9]{6}
     * </pre>
     */
    public String getCssHexValue() {
        // Alpha is dropped; for example, (122, 189, 214) becomes "#7abdd6".
        return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
    }

    public String getHexValue() {
        // Uses the same format as the string constructor, so Color.decode(getHexValue()) restores
        // the RGB value.
        return String.format("0x%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
    }

}
