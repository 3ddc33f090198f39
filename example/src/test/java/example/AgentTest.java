/*
 * Runs ExampleApp in a child JVM on port 18080 with a temporary config built from valvadex.conf.
 * The agent is either given at start or attached later by jcmd. A background thread copies the
 * child's merged output into out, and each test sends HTTP requests and polls that text for the
 * agent's records. start must come first in every test, and stop ends the child and waits until
 * all output has been read.
 */
package example;

import static org.junit.Assert.*;

import java.io.*;
import java.net.*;
import java.nio.file.*;

import org.junit.After;
import org.junit.Test;

/** Runs the example in its own JVM with the built agent, as the README does, and reads what it prints. */
public class AgentTest {
	static final String AGENT = new File("../agent/target/valvadex-agent.jar").getAbsolutePath();
	Process app;
	Thread reader;
	StringBuffer out = new StringBuffer();
	Path conf;

	void start(boolean agent, String... settings) throws Exception {
		conf = Files.createTempFile("valvadex", ".conf");
		configure(settings);
		app = new ProcessBuilder("java", agent ? "-javaagent:" + AGENT : "-Dno.agent", "-Dvalvadex.config=" + conf, "-Dport=18080", "-cp",
				System.getProperty("java.class.path"), "example.ExampleApp").redirectErrorStream(true).start();
		// The stream ends when the child exits, which ends this thread; StringBuffer is used
		// because this thread writes while the test thread reads.
		reader = new Thread(() -> new BufferedReader(new InputStreamReader(app.getInputStream())).lines().forEach(l -> out.append(l).append('\n')));
		reader.start();
		await("example listening", 1);
	}

	void configure(String... settings) throws Exception {
		// Rewrites the whole file each time, so settings from earlier calls are dropped, such as
		// the cookie domain once springboot_undertow_enabled is written.
		Files.writeString(conf, Files.readString(Path.of("valvadex.conf")) + String.join("\n", settings) + "\n");
	}

	int count(String text) {
		// Limit -1 keeps trailing empty pieces so a match at the very end counts: "ab ab" split on
		// ab gives three pieces, hence two matches.
		return out.toString().split(java.util.regex.Pattern.quote(text), -1).length - 1;
	}

	void await(String text, int times) throws Exception {
		// Polls every 100 ms and fails after 300 tries, about 30 s, showing the whole output.
		for (int i = 0; count(text) < times; i++) {
			assertTrue("no " + text + " in\n" + out, i < 300);
			Thread.sleep(100);
		}
	}

	HttpURLConnection get(String path, String cookie) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:18080" + path).openConnection();
		if (cookie != null)
			c.setRequestProperty("Cookie", cookie);
		// Sends the request and reads the status so headers are ready; a 500 is returned, not
		// thrown.
		c.getResponseCode();
		return c;
	}

	@After
	public void stop() throws Exception {
		app.toHandle().destroy();
		reader.join();
	}

	@Test
	public void recordsEachRequestAndGivesNewClientsACookie() throws Exception {
		start(true, "wclient_cookie_domain=example.test");
		String cookie = get("/item", null).getHeaderField("Set-Cookie");
		// A new client gets a base-32 id cookie with the configured domain and the largest int
		// Max-Age; a client that already sends one gets none.
		assertTrue(cookie, cookie.matches("VALVADEX=[-0-9a-v]+; Path=/; Domain=example.test; Max-Age=2147483647;.*"));
		assertNull(get("/item", "VALVADEX=abc").getHeaderField("Set-Cookie"));
		// A record line followed by an indented step, in the form TraceContext prints.
		await("status=200 client=abc\n  io.undertow.servlet.handlers.FilterHandler$FilterChainImpl.doFilter(", 1);
		assertEquals(500, get("/item?id=x", null).getResponseCode());
		await("error=jakarta.servlet.ServletException", 1);
		assertEquals(500, get("/item?error=1", null).getResponseCode());
		await("error=java.lang.Error: asked for an error status=", 1);

		// The running agent rereads the file; the CONF reloaded count is cumulative, hence 2
		// below.
		configure("springboot_undertow_enabled=false");
		await("CONF reloaded", 1);
		get("/off", null);
		configure("springboot_undertow_enabled=true");
		await("CONF reloaded", 2);
		get("/on", null);
		await("TX GET /on", 1);
		// With the setting off, /off left no transaction record.
		assertEquals(0, count("TX GET /off"));
	}

	@Test
	public void methodHooksProfileMarkErrorsLogAndCount() throws Exception {
		start(true);
		assertEquals(400, get("/item?fail=1", null).getResponseCode());
		// The greet exception becomes the transaction's error even though doGet catches it.
		await("error=java.lang.IllegalStateException: asked to fail status=400", 1);
		get("/item", null);
		await("\n  example.ItemServlet.greet(Z)Ljava/lang/String; ", 2);
		assertEquals(2, count("MLOG example.ItemServlet.greet(Z)Ljava/lang/String;"));
		assertEquals(1, count("MLOG-BCI example/ItemServlet"));
		// Ended here so the MSTAT line is searched in the full output after exit; the later @After
		// stop finds the child already ended.
		stop();
		assertTrue(out.toString().matches("(?s).*MSTAT example.ItemServlet.greet\\S+ count=2 time=\\d+ms errors=1.*"));
	}

	@Test
	public void preparedStatementStepsCarryTheirValuesAndErrors() throws Exception {
		start(true, "hook_pstmt_6=false", "hook_pstmt_debug=true");
		get("/item?id=2", null);
		// Steps show the SQL with its bound value in brackets.
		await("\n  SQL select name from item where id = ? [2] ", 1);
		assertEquals(500, get("/item?id=x", null).getResponseCode());
		await("\n  SQL select name from item where id = ? [x] ", 1);
		assertTrue(out.toString().matches("(?s).*\\[x\\] \\d+ms error=org.h2.jdbc.JdbcSQLDataException.*"));
		assertTrue(out.toString().contains("DEBUG jdbc-pstmt-3 org/h2/jdbc/JdbcPreparedStatement method=executeQuery desc=()Ljava/sql/ResultSet;"));
		// With hook_pstmt_6 off, neither its debug line nor a step for the plain count query
		// appears.
		assertEquals(0, count("jdbc-pstmt-6") + count("SQL select count(*)"));
	}

	@Test
	public void attachingWithJcmdRetransformsTheHookedClasses() throws Exception {
		start(false);
		// Loads the agent into the running JVM, which then retransforms classes that are already
		// loaded.
		Process jcmd = new ProcessBuilder("jcmd", "" + app.pid(), "JVMTI.agent_load", AGENT).inheritIO().start();
		assertEquals(0, jcmd.waitFor());
		await("BOOT valvadex agent start pre_main=false", 1);
		await("RETRANSFORM example.ItemServlet", 1);
		await("RETRANSFORM org.h2.jdbc.JdbcStatement", 1);
		get("/item", null);
		await("\n  SQL select count(*) from item ", 1);
		// The prepared query's step carries no bound value, in line with HookRulesTest, where
		// setters stay unhooked when pre_main is false.
		assertTrue(out.toString().contains("\n  SQL prep"));
		assertEquals(0, count("where id = ? [1]"));
	}
}
