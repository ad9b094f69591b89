/*
 * Holds one module's text parts, url, info text, attached link urls and six status flags, and
 * round-trips them through an Android Bundle. The append methods fill the text parts, and getTitle
 * joins them into one display line. setUrl stores the url and, while the id is still unset, parses
 * a numeric id out of it. getBundle and the Bundle constructor have to agree on the keys and on
 * the order of the flag array. equals and hashCode both cover every field, so two items that
 * differ only in id are unequal.
 */
package dk.elnolix.widget;

import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;

final class ModuleItem
  implements Module, Serializable
{
  /**
   * Starts as an empty list. The Bundle constructor replaces it with the list stored in the
   * bundle.
   */
  private ArrayList attachedLinkUrls = new ArrayList();
  private String classCourse;
  private String classIdentifier;
  private String classLocation;
  private String classOverflow;
  private String classTeacher;
  private boolean docu = false;
  private boolean link = false;
  private boolean note = false;
  /**
   * -1 means no id has been parsed yet, and setUrl parses one only while it still holds -1. The
   * value is also saved and restored with the bundle.
   */
  private long id = -1L;
  private boolean cancelled = false;
  private boolean changed = false;
  private boolean exam = false;
  private String modulInfo;
  private String modulUrl;

  public ModuleItem()
  {
  }

  public ModuleItem(Bundle bundle)
  {
    this.id = bundle.getLong("id");
    this.classIdentifier = bundle.getString("classIdentifier");
    this.classLocation = bundle.getString("classLocation");
    this.classCourse = bundle.getString("classCourse");
    this.classTeacher = bundle.getString("classTeacher");
    this.classOverflow = bundle.getString("classOverflow");
    this.modulInfo = bundle.getString("modulInfo");
    this.modulUrl = bundle.getString("modulUrl");
    // The array positions must match getBundle: 0 changed, 1 cancelled, 2 exam, 3 note, 4 link, 5
    // docu. Reordering one side without the other swaps flags on restore.
    boolean[] flags = bundle.getBooleanArray("boolean");
    this.changed = flags[0];
    this.cancelled = flags[1];
    this.exam = flags[2];
    this.note = flags[3];
    this.link = flags[4];
    this.docu = flags[5];
    this.attachedLinkUrls = bundle.getStringArrayList("attachedLinkUrls");
  }

  @Override
  public final Bundle getBundle()
  {
    Bundle localBundle = new Bundle();
    localBundle.putLong("id", this.id);
    localBundle.putString("classIdentifier", this.classIdentifier);
    localBundle.putString("classLocation", this.classLocation);
    localBundle.putString("classCourse", this.classCourse);
    localBundle.putString("classTeacher", this.classTeacher);
    localBundle.putString("classOverflow", this.classOverflow);
    localBundle.putString("modulInfo", this.modulInfo);
    localBundle.putString("modulUrl", this.modulUrl);
    // Packing the six flags into one array keeps them under a single key. The constructor reads
    // the slots back in this same order.
    boolean[] arrayOfBoolean = new boolean[6];
    arrayOfBoolean[0] = this.changed;
    arrayOfBoolean[1] = this.cancelled;
    arrayOfBoolean[2] = this.exam;
    arrayOfBoolean[3] = this.note;
    arrayOfBoolean[4] = this.link;
    arrayOfBoolean[5] = this.docu;
    localBundle.putBooleanArray("boolean", arrayOfBoolean);
    localBundle.putStringArrayList("attachedLinkUrls", this.attachedLinkUrls);
    return localBundle;
  }

  /**
   * Builds the line in this order: identifier, course and location, overflow, teacher, each joined
   * by a space. For example, identifier "2. modul", course "Ma", location "- ..." and teacher "AB"
   * go "2. m | ", then "2. m |  Ma - ...", then "2. m |  Ma - ... AB", and after removing " - "
   * end as "2. m |  Ma... AB".
   */
  @Override
  public final String getTitle()
  {
    String str = "";
    if (this.classIdentifier != null)
    {
      str = str + this.classIdentifier;
      if (str.contains("modul"))
        str = str.replace("modul", "m | ");
    }
    if (this.classLocation != null)
    {
      // When the location is the "- ..." placeholder, the course goes in front of it. The course
      // check below then skips its own append, so the course appears only once.
      if (this.classLocation.equals("- ..."))
        str = str + " " + this.classCourse;
      str = str + " " + this.classLocation;
    }
    if ((this.classCourse != null) && ((this.classLocation == null) || (!this.classLocation.equals("- ..."))))
      str = str + " " + this.classCourse;
    // The overflow is added only when ElnolixUtils.isBlank does not report it blank. The other
    // parts are added whenever they are non-null.
    if (!ElnolixUtils.isBlank(this.classOverflow))
      str = str + " " + this.classOverflow;
    if (this.classTeacher != null)
      str = str + " " + this.classTeacher;
    // The " - " separator is dropped only when the identifier was shortened to "m | ", so titles
    // without "modul" keep their dashes.
    if ((str.contains(" - ")) && (str.contains("m | ")))
      str = str.replace(" - ", "");
    return str;
  }

  @Override
  public final String getUrl()
  {
    return this.modulUrl;
  }

  // The id is taken from the first usable url
  @Override
  public final void setUrl(String url)
  {
    this.modulUrl = url;
    // Parsing is skipped once an id exists, when ElnolixUtils.isBlank reports the url blank, or
    // when it holds "javascript: void". The url is stored first, so a failing parse still leaves
    // modulUrl updated.
    if ((this.id == -1L) && (!ElnolixUtils.isBlank(url)) && (!url.contains("javascript: void")))
    {
      // These matches are case sensitive, so each query style needs its own branch. For
      // "...?ProeveholdId=512&x=1" the text after "Id=" is "512&x=1", which is cut at "&" to give
      // 512.
      if (url.contains("ProeveholdId"))
      {
        String idText = url.substring(3 + url.indexOf("Id="));
        this.id = Long.parseLong(idText.substring(0, idText.indexOf("&")));
      }
      else if (url.contains("CensorID"))
      {
        String idText = url.substring(3 + url.indexOf("ID="));
        this.id = Long.parseLong(idText.substring(0, idText.indexOf("&")));
      }
      else
      {
        // Takes the digits between the first "id=" and the next "&", so "a.aspx?id=42&b=1" gives
        // 42. A non-numeric value makes parseLong throw NumberFormatException, and the id then
        // stays -1.
        this.id = Long.parseLong(url.substring(3 + url.indexOf("id="), url.indexOf("&", url.indexOf("id="))));
      }
    }
  }

  @Override
  public final boolean isChanged()
  {
    return this.changed;
  }

  /**
   * Like the other mark methods, this only ever sets its flag to true. A flag is cleared only by
   * building a new item, for example from a bundle.
   */
  @Override
  public final void markChanged()
  {
    this.changed = true;
  }

  @Override
  public final boolean isCancelled()
  {
    return this.cancelled;
  }

  @Override
  public final void markCancelled()
  {
    this.cancelled = true;
  }

  @Override
  public final boolean isExam()
  {
    return this.exam;
  }

  @Override
  public final void markExam()
  {
    this.exam = true;
  }

  @Override
  public final boolean hasNote()
  {
    return this.note;
  }

  @Override
  public final void markNote()
  {
    this.note = true;
  }

  @Override
  public final boolean hasLink()
  {
    return this.link;
  }

  @Override
  public final void markLink()
  {
    this.link = true;
  }

  @Override
  public final boolean hasDocu()
  {
    return this.docu;
  }

  @Override
  public final void markDocu()
  {
    this.docu = true;
  }

  @Override
  public final String getModulInfo()
  {
    return this.modulInfo;
  }

  @Override
  public final void setModulInfo(String modulInfo)
  {
    this.modulInfo = modulInfo;
  }

  /**
   * Returns the stored list itself, and the setter keeps the caller's reference. Changing the list
   * afterwards changes this item's equals, hashCode and saved bundle.
   */
  @Override
  public final ArrayList getAttachedLinkUrls()
  {
    return this.attachedLinkUrls;
  }

  @Override
  public final void setAttachedLinkUrls(ArrayList attachedLinkUrls)
  {
    this.attachedLinkUrls = attachedLinkUrls;
  }

  @Override
  public final String toString()
  {
    String str = "" + "Title: " + getTitle();
    str = str + ", Modul ID: " + this.id;
    str = str + ", Modul Info: " + this.modulInfo;
    str = str + ", Modul Url: " + this.modulUrl;
    str = str + ", is Changed: " + this.changed;
    str = str + ", is Cancelled: " + this.cancelled;
    str = str + ", is Exam: " + this.exam;
    str = str + ", contains Note: " + this.note;
    str = str + ", contains Link: " + this.link;
    str = str + ", contains Docu: " + this.docu;
    // The attached urls are printed only when the link flag is set, even if the list holds
    // entries.
    if (this.link)
      str = str + ", Attached URLs: " + this.attachedLinkUrls.toString();
    return str + ".";
  }

  /**
   * Folds the same fields equals compares, each step multiplying by 31. Booleans use 1231/1237 as
   * Boolean.hashCode does, and the id is folded like Long.hashCode. A new field must go into both
   * methods.
   */
  @Override
  public final int hashCode()
  {
    int result = 1;
    result = 31 * result + (this.attachedLinkUrls == null ? 0 : this.attachedLinkUrls.hashCode());
    result = 31 * result + (this.classCourse == null ? 0 : this.classCourse.hashCode());
    result = 31 * result + (this.classIdentifier == null ? 0 : this.classIdentifier.hashCode());
    result = 31 * result + (this.classLocation == null ? 0 : this.classLocation.hashCode());
    result = 31 * result + (this.classOverflow == null ? 0 : this.classOverflow.hashCode());
    result = 31 * result + (this.classTeacher == null ? 0 : this.classTeacher.hashCode());
    result = 31 * result + (this.docu ? 1231 : 1237);
    result = 31 * result + (this.link ? 1231 : 1237);
    result = 31 * result + (this.note ? 1231 : 1237);
    result = 31 * result + (int)(this.id ^ this.id >>> 32);
    result = 31 * result + (this.cancelled ? 1231 : 1237);
    result = 31 * result + (this.changed ? 1231 : 1237);
    result = 31 * result + (this.exam ? 1231 : 1237);
    result = 31 * result + (this.modulInfo == null ? 0 : this.modulInfo.hashCode());
    result = 31 * result + (this.modulUrl == null ? 0 : this.modulUrl.hashCode());
    return result;
  }

  /**
   * Compares all fifteen fields with null-safe checks on the references. The id takes part, so two
   * items that look the same but were parsed from different urls are unequal.
   */
  @Override
  public final boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    ModuleItem localModuleItem = (ModuleItem)obj;
    if (this.attachedLinkUrls == null)
    {
      if (localModuleItem.attachedLinkUrls != null)
        return false;
    }
    else if (!this.attachedLinkUrls.equals(localModuleItem.attachedLinkUrls))
      return false;
    if (this.classCourse == null)
    {
      if (localModuleItem.classCourse != null)
        return false;
    }
    else if (!this.classCourse.equals(localModuleItem.classCourse))
      return false;
    if (this.classIdentifier == null)
    {
      if (localModuleItem.classIdentifier != null)
        return false;
    }
    else if (!this.classIdentifier.equals(localModuleItem.classIdentifier))
      return false;
    if (this.classLocation == null)
    {
      if (localModuleItem.classLocation != null)
        return false;
    }
    else if (!this.classLocation.equals(localModuleItem.classLocation))
      return false;
    if (this.classOverflow == null)
    {
      if (localModuleItem.classOverflow != null)
        return false;
    }
    else if (!this.classOverflow.equals(localModuleItem.classOverflow))
      return false;
    if (this.classTeacher == null)
    {
      if (localModuleItem.classTeacher != null)
        return false;
    }
    else if (!this.classTeacher.equals(localModuleItem.classTeacher))
      return false;
    if (this.docu != localModuleItem.docu)
      return false;
    if (this.link != localModuleItem.link)
      return false;
    if (this.note != localModuleItem.note)
      return false;
    if (this.id != localModuleItem.id)
      return false;
    if (this.cancelled != localModuleItem.cancelled)
      return false;
    if (this.changed != localModuleItem.changed)
      return false;
    if (this.exam != localModuleItem.exam)
      return false;
    if (this.modulInfo == null)
    {
      if (localModuleItem.modulInfo != null)
        return false;
    }
    else if (!this.modulInfo.equals(localModuleItem.modulInfo))
      return false;
    if (this.modulUrl == null)
    {
      if (localModuleItem.modulUrl != null)
        return false;
    }
    else if (!this.modulUrl.equals(localModuleItem.modulUrl))
      return false;
    return true;
  }

  /**
   * The first call stores the trimmed text, and a null first value leaves the field null, so the
   * next call counts as the first again. Later calls add a space and the trimmed text, so " Ma "
   * then "th" gives "Ma th".
   */
  @Override
  public final void appendClassIdentifier(String text)
  {
    if (this.classIdentifier == null)
    {
      if (text != null)
        this.classIdentifier = text.trim();
      else
        this.classIdentifier = text;
      return;
    }
    this.classIdentifier = (this.classIdentifier + " " + text.trim());
  }

  /**
   * Follows the same store-trimmed-then-join rule as appendClassIdentifier.
   */
  @Override
  public final void appendClassLocation(String text)
  {
    if (this.classLocation == null)
    {
      if (text != null)
        this.classLocation = text.trim();
      else
        this.classLocation = text;
      return;
    }
    this.classLocation = (this.classLocation + " " + text.trim());
  }

  /**
   * Follows the same rule. getTitle may place the course before or after the location, depending
   * on the location text.
   */
  @Override
  public final void appendClassCourse(String text)
  {
    if (this.classCourse == null)
    {
      if (text != null)
        this.classCourse = text.trim();
      else
        this.classCourse = text;
      return;
    }
    this.classCourse = (this.classCourse + " " + text.trim());
  }

  /**
   * Follows the same store-trimmed-then-join rule, and getTitle puts this text last.
   */
  @Override
  public final void appendClassTeacher(String text)
  {
    if (this.classTeacher == null)
    {
      if (text != null)
        this.classTeacher = text.trim();
      else
        this.classTeacher = text;
      return;
    }
    this.classTeacher = (this.classTeacher + " " + text.trim());
  }

  /**
   * Follows the same rule. getTitle leaves out overflow text only when it is reported blank.
   */
  @Override
  public final void appendClassOverflow(String text)
  {
    if (this.classOverflow == null)
    {
      if (text != null)
        this.classOverflow = text.trim();
      else
        this.classOverflow = text;
      return;
    }
    this.classOverflow = (this.classOverflow + " " + text.trim());
  }
}
