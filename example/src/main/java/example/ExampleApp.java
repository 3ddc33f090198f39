/*
 * Seeds an in-memory H2 table named item with two rows, then serves ItemServlet at /item on
 * embedded Undertow behind a filter mapped to every path. It listens on localhost at the port
 * system property, 8080 by default, and prints a ready line once started.
 */
package example;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;

import io.undertow.Undertow;
import io.undertow.servlet.Servlets;
import io.undertow.servlet.api.DeploymentManager;
import jakarta.servlet.DispatcherType;
import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;

public class ExampleApp {
	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the seeding connection closes, so
	 * servlet connections still see the table.
	 */
	static final String DB = "jdbc:h2:mem:example;DB_CLOSE_DELAY=-1";

	/**
	 * Only forwards; its mapping sends each request through Undertow's filter chain, whose
	 * doFilter AgentTest expects as a step.
	 */
	public static class PassFilter implements Filter {
		public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
			chain.doFilter(req, res);
		}
	}

	public static void main(String[] args) throws Exception {
		try (Connection c = DriverManager.getConnection(DB)) {
			c.createStatement().execute("create table item(id int primary key, name varchar(20));"
					+ "insert into item values (1, 'apple'), (2, 'pear')");
		}
		DeploymentManager manager = Servlets.defaultContainer().addDeployment(Servlets.deployment()
				.setClassLoader(ExampleApp.class.getClassLoader()).setContextPath("/").setDeploymentName("example")
				.addFilter(Servlets.filter("pass", PassFilter.class)).addFilterUrlMapping("pass", "/*", DispatcherType.REQUEST)
				.addServlet(Servlets.servlet("item", ItemServlet.class).addMapping("/item").setLoadOnStartup(1)));
		manager.deploy();
		int port = Integer.getInteger("port", 8080);
		Undertow.builder().addHttpListener(port, "localhost").setHandler(manager.start()).build().start();
		// AgentTest waits for this line before sending requests.
		System.out.println("example listening on http://localhost:" + port + "/item");
	}
}
