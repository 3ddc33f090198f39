/*
 * Serves GET /item: it greets, looks up an item name by id with a prepared statement, counts the
 * rows with a plain statement and writes one line. For example, id=2 gives "hello: pear of 2" and
 * an unknown id gives "hello: none of 2".
 */
package example;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/** ?fail=1 makes greet throw, caught; ?error=1 throws an Error; a non-numeric id makes the query and the servlet throw. */
public class ItemServlet extends HttpServlet {
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		if (req.getParameter("error") != null)
			throw new Error("asked for an error");
		String greeting;
		try {
			greeting = greet(req.getParameter("fail") != null);
		} catch (IllegalStateException e) {
			// The caught exception becomes a 400 reply rather than a servlet failure.
			resp.sendError(400, e.getMessage());
			return;
		}
		try (Connection c = DriverManager.getConnection(ExampleApp.DB);
				PreparedStatement ps = c.prepareStatement("select name from item where id = ?")) {
			// Bound as a string, or 1 when absent; a non-numeric value fails at executeQuery.
			ps.setString(1, req.getParameter("id") == null ? "1" : req.getParameter("id"));
			ResultSet item = ps.executeQuery();
			ResultSet count = c.createStatement().executeQuery("select count(*) from item");
			// Moves to the single count row before reading it.
			count.next();
			resp.getWriter().println(greeting + ": " + (item.next() ? item.getString(1) : "none") + " of " + count.getInt(1));
		} catch (SQLException e) {
			// Wrapped so the container answers with a 500.
			throw new ServletException(e);
		}
	}

	public String greet(boolean fail) {
		if (fail)
			throw new IllegalStateException("asked to fail");
		return "hello";
	}
}
