/*
 * Gives eight fixed int values public names, such as the note, link and doc icons, launcher texts
 * and three actions.
 */
package dk.elnolix.widget;

public final class WidgetResources
{
    public static final int accepter = 2131361810;
    public static final int afvis = 2131361811;
    public static final int exit = 2131361813;
    public static final int ic_doc = 2131361809;
    public static final int ic_link = 2131361808;
    public static final int ic_note = 2131361807;
    public static final int launcherText = 2131361814;
    public static final int launcher_title = 2131361812;
}
