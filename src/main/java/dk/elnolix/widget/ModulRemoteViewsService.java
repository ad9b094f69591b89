/*
 * Each factory request gets a new WidgetRemoteViewsFactory, built on the application context with
 * the bound intent, which fills the widget's collection views.
 */
package dk.elnolix.widget;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViewsService;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ModulRemoteViewsService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new WidgetRemoteViewsFactory(this.getApplicationContext(), intent);
	}

}
