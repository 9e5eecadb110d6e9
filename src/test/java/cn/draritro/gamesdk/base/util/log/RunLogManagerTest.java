/*
 * Tests that run-log entries are batched: Logger.d calls tagged with a LogMode land in
 * RunLogManager.logQueue, and DataSdkPluginSdk.SENT records each batch handed on. Each batch is
 * PREFIX followed by a JSON object whose log_json string holds the array of entries. setUp lets
 * any earlier background loop end, gives the manager a context through ApmInitializer and empties
 * both lists, so every test counts only its own entries.
 */
package cn.draritro.gamesdk.base.util.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.draritro.apm.datasdk.DataSdkPluginSdk;
import cn.draritro.gamesdk.base.util.Logger;
import cn.draritro.gamesdk.fuse.http.ApmInitializer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Logger lines with a LogMode queue up in RunLogManager (once the APM init gave it a context) and
 * leave as one batch to the APM SDK when the 13th arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class RunLogManagerTest {

	/**
	 * Every sent batch starts with this prefix; the text after it parses as a JSON object.
	 */
	private static final String PREFIX = "runlog:sdk_process_log_text:";

	@Before
	public void setUp() throws Exception {
		// without a context the idle-flush loop of an earlier batch ends within a second
		RunLogManager.setContext(null);
		// The wait is just over one second, so the earlier loop has ended before the new context
		// is set and cannot flush into this test's SENT list.
		Thread.sleep(1100);
		ApmInitializer.context = RuntimeEnvironment.getApplication();
		ApmInitializer.init();
		// The queue is cleared after init, so entries logged during init do not count toward the
		// twelve.
		RunLogManager.logQueue.clear();
		DataSdkPluginSdk.SENT.clear();
	}

	@Test
	public void twelveEntriesLeaveAsOneBatch() throws Exception {
		for (int i = 0; i < 12; i++) {
			Logger.d(LogMode.INIT, "step " + i);
		}
		// Twelve queued entries do not yet form a batch; on failure, the message shows what was
		// sent.
		assertTrue(DataSdkPluginSdk.SENT.toString(), DataSdkPluginSdk.SENT.isEmpty());

		Logger.d(LogMode.PAY, "step 12");
		assertEquals(1, DataSdkPluginSdk.SENT.size());
		String sent = DataSdkPluginSdk.SENT.get(0);
		assertTrue(sent, sent.startsWith(PREFIX));
		// The batch is unwrapped twice: strip PREFIX and parse the object, then parse its log_json
		// string as an array.
		JSONArray entries = new JSONArray(new JSONObject(sent.substring(PREFIX.length())).getString("log_json"));
		assertEquals(12, entries.length());
		// The content puts the logging class name and "-->" before the message.
		assertEquals("RunLogManagerTest-->step 0", entries.getJSONObject(0).getString("content"));
		// LogMode.INIT appears in the entry as the lower-case label "init".
		assertEquals("init", entries.getJSONObject(11).getString("log_label"));
		// the 13th starts the next batch
		assertEquals(1, RunLogManager.logQueue.size());
		assertEquals("pay", RunLogManager.logQueue.get(0).log_label);
	}

	@Test
	public void entriesLoggedFromFourThreadsAreAllKept() throws Exception {
		// Each of the four loggers writes 2000 entries, 8000 in all, so an entry lost in a race
		// between queueing and flushing shows up as a shortfall.
		Runnable logging = new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < 2000; i++) {
					Logger.d(LogMode.INIT, "entry " + i);
				}
			}
		};
		Thread[] others = {new Thread(logging), new Thread(logging), new Thread(logging)};
		for (Thread other : others) {
			other.start();
		}
		// The test thread itself is the fourth logger.
		logging.run();
		for (Thread other : others) {
			other.join();
		}
		// Each entry is either still queued or inside a sent batch; the two counts must add up to
		// exactly 8000, with no entry lost and none sent twice.
		int kept = RunLogManager.logQueue.size();
		for (String sent : DataSdkPluginSdk.SENT) {
			kept += new JSONArray(new JSONObject(sent.substring(PREFIX.length())).getString("log_json")).length();
		}
		assertEquals(8000, kept);
	}
}
