package com.zallaren.crashreport;

import android.app.ActivityManager.ProcessErrorStateInfo;
import android.app.Application;
import android.content.Context;

import com.zallaren.common.tool.Logger;
import com.zallaren.exceptionhandler.ExceptionHandlerApplication;
import com.zallaren.explorer.ExplorerTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** L11: the crash report page and the application that installs the crash handler. */
public class CrashReportTest extends ExplorerTestSupport {
	private static final String CELL = "<td style='border: 1px solid lightgrey;'>";

	private Thread.UncaughtExceptionHandler previousHandler;
	private boolean verbose;
	private boolean showWarnings;

	/** An application of a product that reports its crashes. */
	public static class ProductApplication extends ExceptionHandlerApplication {
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
		}
	}

	@Before
	public void keepGlobals() {
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		verbose = Logger.verbose;
		showWarnings = Logger.showWarnings;
		ExceptionHandlerApplication.crashReporter = null;
	}

	@After
	public void restoreGlobals() {
		Thread.setDefaultUncaughtExceptionHandler(previousHandler);
		Logger.verbose = verbose;
		Logger.showWarnings = showWarnings;
		ExceptionHandlerApplication.crashReporter = null;
	}

	private static ProcessErrorStateInfo crash(String process, int condition) {
		ProcessErrorStateInfo info = new ProcessErrorStateInfo();
		info.processName = process;
		info.condition = condition;
		info.shortMsg = "java.lang.IllegalStateException: a < b & \"c\"";
		info.longMsg = "first\nsecond";
		info.stackTrace = "at A.a()\r\nat B.b()\n\rat C.c()\rat D.d()";
		info.pid = 4242;
		info.tag = "main";
		info.uid = 10042;
		return info;
	}

	private static void assertRow(String html, String label, String value) {
		String row = label + "</td>" + CELL + value + "</td></tr>";
		assertTrue(row + " not in " + html, html.contains(row));
	}

	@Test
	public void buildReportGivesTheHtmlPageOfTheCrash() {
		Context context = RuntimeEnvironment.getApplication();
		String html = CrashReport.buildReport(crash(context.getPackageName(), ProcessErrorStateInfo.CRASHED), context);
		assertTrue(html.startsWith("<html><head><title>com.zallaren.explorer crash report</title></head><body><table"));
		assertTrue(html.endsWith("</table></body></html>"));
		assertRow(html, "Application Package", "com.zallaren.explorer");
		assertRow(html, "Application Name", "LockedExplorer");
		assertRow(html, "Version Name", "1.0");
		assertRow(html, "IP Address", "");
		assertRow(html, "Location", "");
		assertRow(html, "Exception", "java.lang.IllegalStateException: a &lt; b &amp; &quot;c&quot;");
		assertRow(html, "Error Details", "first<br />second");
		assertRow(html, "Application Condition", "Crashed");
		assertRow(html, "Process ID", "4242");
		assertRow(html, "TAG", "main");
		assertRow(html, "UID", "10042");
		assertRow(html, "StackTrace", "at A.a()<br />at B.b()<br />at C.c()<br />at D.d()");
	}

	@Test
	public void reportNamesEachConditionAndMissingParts() {
		ProcessErrorStateInfo anr = crash("com.example.gone", ProcessErrorStateInfo.NOT_RESPONDING);
		anr.longMsg = null;
		anr.stackTrace = null;
		String html = CrashReport.buildReport(anr, RuntimeEnvironment.getApplication());
		assertTrue(html.contains("<title>com.example.gone ANR report</title>"));
		assertRow(html, "Application Condition", "Not Responding");
		assertFalse(html.contains("Application Name"));
		assertRow(html, "Error Details", "NULL");
		assertRow(html, "StackTrace", "No STACKTRACE");

		html = CrashReport.buildReport(crash("<p>", ProcessErrorStateInfo.NO_ERROR), RuntimeEnvironment.getApplication());
		assertTrue(html.contains("<title>&lt;p&gt; error report</title>"));
		assertRow(html, "Application Condition", "No Error");

		html = CrashReport.buildReport(crash("p", 9), RuntimeEnvironment.getApplication());
		assertTrue(html.contains("<title>p crash report</title>"));
		assertRow(html, "Application Condition", "9");
	}

	private static ProductApplication createApplication() {
		ProductApplication app = new ProductApplication();
		Context base = ((Application) RuntimeEnvironment.getApplication()).getBaseContext();
		ReflectionHelpers.callInstanceMethod(Application.class, app, "attach", ClassParameter.from(Context.class, base));
		app.onCreate();
		return app;
	}

	@Test
	public void verboseApplicationWithWarningsInstallsHandlerAndCrashReporter() {
		Logger.verbose = true;
		Logger.showWarnings = true;
		ProductApplication app = createApplication();
		assertSame(app, Thread.getDefaultUncaughtExceptionHandler());
		assertNotNull(ExceptionHandlerApplication.crashReporter);
		assertSame(RuntimeEnvironment.getApplication(), ExceptionHandlerApplication.getAppContext());
	}

	@Test
	public void handlerOnlyInVerboseModeAndReporterOnlyWithWarnings() {
		Logger.verbose = false;
		Logger.showWarnings = true;
		createApplication();
		assertSame(previousHandler, Thread.getDefaultUncaughtExceptionHandler());
		assertNull(ExceptionHandlerApplication.crashReporter);

		Logger.verbose = true;
		Logger.showWarnings = false;
		ProductApplication app = createApplication();
		assertSame(app, Thread.getDefaultUncaughtExceptionHandler());
		assertNull(ExceptionHandlerApplication.crashReporter);
	}
}
