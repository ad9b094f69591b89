/*
 * Holds integer layout resource ids as constants, one assigned in a static block.
 */
package dk.elnolix.widget;

public final class LayoutIds
{
  public static final int launcher_activity;
  public static final int loader = 2130903065;
  public static final int note_doc_link_imageviews = 2130903066;

  static
  {
    launcher_activity = 2130903064;
  }
}
