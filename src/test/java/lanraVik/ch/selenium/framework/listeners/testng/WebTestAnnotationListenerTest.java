package lanraVik.ch.selenium.framework.listeners.testng;

import static org.testng.Assert.assertEquals;

import example.Example;
import io.qameta.allure.Allure;
import io.qameta.allure.AllureLifecycle;
import io.qameta.allure.AllureResultsWriter;
import io.qameta.allure.model.TestResult;
import io.qameta.allure.model.TestResultContainer;
import io.qameta.allure.testng.AllureTestNg;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.testng.ITestResult;
import org.testng.TestListenerAdapter;
import org.testng.TestNG;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

/** Runs the example suite with the real listeners against the stand-in grid. */
public class WebTestAnnotationListenerTest {

	/**
	 * Allure writes into this list; a copy-on-write list accepts adds from any thread the suite
	 * runs on.
	 */
	private final List<TestResult> allure = new CopyOnWriteArrayList<>();
	private final TestListenerAdapter results = new TestListenerAdapter();
	private List<String> grid;

	@BeforeClass
	public void runExample() throws IOException {
		Process stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/SeleniumGrid.java",
				"4444").start();
		BufferedReader out = stub.inputReader();
		out.readLine();
		// Containers and attachment bytes are dropped, while attachment names and types stay on
		// each TestResult.
		Allure.setLifecycle(new AllureLifecycle(new AllureResultsWriter() {
			public void write(TestResult result) {
				allure.add(result);
			}

			public void write(TestResultContainer container) {
			}

			public void write(String source, InputStream attachment) {
			}
		}));
		TestNG testNG = new TestNG();
		testNG.setUseDefaultListeners(false);
		// AllureTestNg is kept out of ServiceLoader wiring, so it is not added automatically.
		testNG.setListenersToSkipFromBeingWiredInViaServiceLoaders(AllureTestNg.class.getName());
		testNG.setTestSuites(List.of("src/test/resources/example.xml"));
		testNG.addListener(results);
		try {
			testNG.run();
		} finally {
			// Destroying the process also lets out.lines() below reach end of stream instead of
			// blocking.
			stub.toHandle().destroy();
		}
		// Strips whitespace and any se:remoteUrl entry and turns double quotes into single. So
		// POST /session {"browserName": "chrome"} compares as
		// POST/session{'browserName':'chrome'}.
		grid = out.lines().map(line -> line.replaceAll("\\s|,\"se:remoteUrl\":\\s*\"[^\"]*\"", "").replace('"', '\''))
				.toList();
	}

	@Test
	public void webTestRunsOncePerBrowserOtherTestOnce() {
		// Example.class + ".plain" yields "class example.Example.plain"; descriptions are sorted,
		// so plain precedes search whatever the run order.
		assertEquals(descriptions(results.getPassedTests()), List.of(Example.class + ".plain",
				Example.class + ".search B=chrome V=90", Example.class + ".search B=firefox"));
		assertEquals(descriptions(results.getFailedTests()), List.of(Example.class + ".checkout B=chrome"));
		assertEquals(descriptions(results.getSkippedTests()), List.of(Example.class + ".login B=chrome"));
	}

	@Test
	public void eachCopyOpensAndDeletesASessionWithItsCapabilities() {
		// POST lines are counted by their full capability text: checkout and login each open a
		// bare chrome session, hence 2.
		assertEquals(grid.stream().filter(line -> line.startsWith("POST"))
				.collect(Collectors.groupingBy(line -> line, Collectors.counting())), Map.of(
				"POST/session{'browserName':'chrome','browserVersion':'90','x:a':'b=c','x:d':''}", 1L,
				"POST/session{'browserName':'firefox','x:a':'b=c','x:d':''}", 1L,
				"POST/session{'browserName':'chrome'}", 2L));
		// Four sessions are opened (two for search, one each for checkout and login); distinct()
		// ignores a repeated DELETE of the same session.
		assertEquals(grid.stream().filter(line -> line.startsWith("DELETE")).distinct().count(), 4L);
	}

	@Test
	public void failureAttachesScreenshotAndVideoSuccessVideoSkipNothing() {
		// Video attachments take the test name, "Search" from testName and "checkout" from the
		// method, and a skipped test gets none.
		assertEquals(attachments(".checkout B=chrome"), List.of("Fail Screenshot image/png", "checkout video/mp4"));
		assertEquals(attachments(".search B=firefox"), List.of("Search video/mp4"));
		assertEquals(attachments(".login B=chrome"), List.of());
	}

	@Test
	public void webResultsCarryBrowserAndVersionWhereGiven() {
		assertEquals(parameters(".search B=chrome V=90"), List.of("Browser=chrome", "Version=90"));
		assertEquals(parameters(".search B=firefox"), List.of("Browser=firefox"));
		assertEquals(parameters(".plain"), List.of());
	}

	private static List<String> descriptions(List<ITestResult> results) {
		return results.stream().map(result -> result.getMethod().getDescription()).sorted().toList();
	}

	/**
	 * Names must match in full, such as "class example.Example.search B=firefox"; a missing result
	 * throws NoSuchElementException.
	 */
	private TestResult allureResult(String method) {
		return allure.stream().filter(result -> result.getName().equals(Example.class + method)).findFirst()
				.orElseThrow();
	}

	private List<String> attachments(String method) {
		return allureResult(method).getAttachments().stream().map(a -> a.getName() + " " + a.getType()).toList();
	}

	private List<String> parameters(String method) {
		return allureResult(method).getParameters().stream().map(p -> p.getName() + "=" + p.getValue()).toList();
	}
}
