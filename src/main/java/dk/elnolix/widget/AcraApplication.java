package dk.elnolix.widget;

import android.app.Application;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

/**
 * Initializes ACRA at application startup so that crash reports are sent to the report server.
 */
@ReportsCrashes(
		formKey = "",
		formUri = "https://203.0.113.10:6984/acra-reports/_design/acra-storage/_update/report",
		formUriBasicAuthLogin = "REPORT_LOGIN",
		formUriBasicAuthPassword = "REPORT_PASSWORD",
		disableSSLCertValidation = false,
		httpMethod = HttpSender.Method.PUT,
		reportType = HttpSender.Type.JSON)
public class AcraApplication extends Application {
	@Override
	public void onCreate() {
		ACRA.init(this);
		// The report server, from system property "acra.formUri" when set.
		if (System.getProperty("acra.formUri") != null) {
			ACRA.getConfig().setFormUri(System.getProperty("acra.formUri"));
		}
		super.onCreate();
	}
}
