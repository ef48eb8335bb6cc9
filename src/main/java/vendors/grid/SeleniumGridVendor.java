/*
 * Logs each test outcome by test name. In createVideo it downloads the session's recording from
 * the grid and attaches it to the current Allure result under the test's name.
 */
package vendors.grid;

import io.qameta.allure.Allure;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.openqa.selenium.remote.SessionId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import lanraVik.ch.selenium.framework.dataLoader.TestDataProvider;

/** A grid that speaks the Selenium protocol at gridUrl and keeps each deleted session's video. */
public class SeleniumGridVendor implements Vendor {

	private static final Logger LOGGER = LoggerFactory.getLogger(SeleniumGridVendor.class);

	@Override
	public void onTestStart(TestInfo testInfo) {
		LOGGER.info("{} started", testInfo.getTestname());
	}

	@Override
	public void onTestSuccess(TestInfo testInfo) {
		LOGGER.info("{} passed", testInfo.getTestname());
	}

	@Override
	public void onTestFailure(TestInfo testInfo) {
		LOGGER.info("{} failed", testInfo.getTestname());
	}

	@Override
	public void onTestSkipped(TestInfo testInfo) {
		LOGGER.info("{} skipped", testInfo.getTestname());
	}

	@Override
	public void createVideo(TestInfo testInfo, SessionId sessionId) {
		// The URL joins gridUrl, /video/, the session id and .mp4: gridUrl G and session abc give
		// G/video/abc.mp4.
		try (InputStream video = new URL(TestDataProvider.getTestData("gridUrl") + "/video/" + sessionId + ".mp4")
				.openStream()) {
			Allure.addAttachment(testInfo.getTestname(), "video/mp4", video, "mp4");
		} catch (IOException e) {
			// A failed download is only logged as a warning, so it does not change the test's
			// outcome.
			LOGGER.warn("No video of {}: {}", testInfo.getTestname(), e.toString());
		}
	}
}
