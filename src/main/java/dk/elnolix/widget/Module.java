/*
 * Declares what a timetable module offers. Display text is built up through repeated append calls,
 * and six status flags are set through mark calls, with no method to clear them. A url, an info
 * text and a list of attached link urls sit alongside. BundleProvider lets a module be saved and
 * rebuilt.
 */
package dk.elnolix.widget;

import java.util.ArrayList;

public interface Module
  extends BundleProvider
{
  void setAttachedLinkUrls(ArrayList attachedLinkUrls);

  void setUrl(String url);

  String getTitle();

  void setModulInfo(String modulInfo);

  String getUrl();

  void appendClassIdentifier(String text);

  boolean isChanged();

  void appendClassLocation(String text);

  void markChanged();

  void appendClassCourse(String text);

  boolean isCancelled();

  void appendClassTeacher(String text);

  void markCancelled();

  void appendClassOverflow(String text);

  boolean isExam();

  void markExam();

  boolean hasNote();

  void markNote();

  boolean hasLink();

  void markLink();

  boolean hasDocu();

  void markDocu();

  String getModulInfo();

  ArrayList getAttachedLinkUrls();
}
