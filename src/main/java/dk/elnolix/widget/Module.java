package dk.elnolix.widget;

import java.util.ArrayList;

/**
 * Timetable module as shown in one widget row; the append calls build up the title parts.
 */
public abstract interface Module
  extends BundleProvider
{
  public abstract void setAttachedLinkUrls(ArrayList paramArrayList);

  /**
   * Setting the url can also set the id of the module.
   */
  public abstract void setUrl(String paramString);

  public abstract String getTitle();

  public abstract void setModulInfo(String paramString);

  public abstract String getUrl();

  public abstract void appendClassIdentifier(String paramString);

  public abstract boolean isChanged();

  public abstract void appendClassLocation(String paramString);

  public abstract void markChanged();

  public abstract void appendClassCourse(String paramString);

  public abstract boolean isCancelled();

  public abstract void appendClassTeacher(String paramString);

  public abstract void markCancelled();

  public abstract void appendClassOverflow(String paramString);

  public abstract boolean isExam();

  public abstract void markExam();

  public abstract boolean hasNote();

  public abstract void markNote();

  public abstract boolean hasLink();

  public abstract void markLink();

  public abstract boolean hasDocu();

  public abstract void markDocu();

  public abstract String getModulInfo();

  /**
   * May return null after a restore from a Bundle without link urls.
   */
  public abstract ArrayList getAttachedLinkUrls();
}
