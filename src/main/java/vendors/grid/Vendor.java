/*
 * Hooks a grid vendor gets for each test outcome, plus createVideo, which attaches a session's
 * recording.
 */
package vendors.grid;

import org.openqa.selenium.remote.SessionId;

public interface Vendor {

	void onTestStart(TestInfo testInfo);

	void onTestSuccess(TestInfo testInfo);

	void onTestFailure(TestInfo testInfo);

	void onTestSkipped(TestInfo testInfo);

	void createVideo(TestInfo testInfo, SessionId sessionId);
}
