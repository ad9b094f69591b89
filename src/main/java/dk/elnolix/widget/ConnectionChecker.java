/*
 * Checks whether the site's root page answers with HTTP 200, sending one Jsoup request with a
 * ten-second timeout and a fixed browser user agent.
 */
package dk.elnolix.widget;

import android.util.Log;

import java.io.IOException;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

final class ConnectionChecker
{
  static Boolean checkConnection()
  {
    try
    {
      // With ignoreHttpErrors set, error statuses return a response instead of throwing, so the
      // status check turns them into false. I/O failures, timeouts included, are logged and also
      // give false.
      Connection.Response response = Jsoup.connect(ElnolixUtils.SITE + "/").timeout(10000).userAgent("Mozilla/5.0 (Windows NT 6.2; WOW64) AppleWebKit/537.31 (KHTML, like Gecko) Chrome/26.0.1410.64 Safari/537.31").ignoreHttpErrors(true).execute();
      if (response == null)
        return false;
      if (response.statusCode() != 200)
        return false;
    }
    catch (IOException e)
    {
      Log.e("dk.elnolix.widget.pro", "", e);
      return false;
    }
    return true;
  }
}
