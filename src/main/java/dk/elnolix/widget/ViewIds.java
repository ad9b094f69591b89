/*
 * Holds integer view ids as public constants. The four assigned in the static block are not
 * compile-time constants, so other classes read them at run time instead of inlining the values.
 */
package dk.elnolix.widget;

public final class ViewIds
{
  public static final int adViewLauncher = 2131034174;
  public static final int button1;
  public static final int loaderTv = 2131034176;
  public static final int progressBar1 = 2131034175;
  public static final int tVBody;
  public static final int tVEmail;
  public static final int tVHead = 2131034169;
  public static final int tVLink;
  public static final int wIvDoc = 2131034179;
  public static final int wIvLink = 2131034178;
  public static final int wIvNote = 2131034177;

  static
  {
    button1 = 2131034173;
    tVBody = 2131034170;
    tVEmail = 2131034171;
    tVLink = 2131034172;
  }
}
