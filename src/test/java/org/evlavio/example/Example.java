/*
 * Runs a servlet on embedded Jetty that fills a Form from each POST and echoes its properties as
 * plain text. A request EvlaVio rejects is answered with status 400 and the exception message
 * instead of the form's values.
 */
package org.evlavio.example;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.util.Arrays;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.evlavio.EvlaVio;
import org.evlavio.EvlaVioException;
import org.evlavio.FileProperty;
import org.evlavio.FormBean;
import org.evlavio.Optional;

/**<p>
 * Example servlet that fills a form bean with EvlaVio and writes it back
 * as plain text, served by embedded Jetty on 127.0.0.1.</p>
 */
public class Example extends HttpServlet {
	private static final long serialVersionUID = 1L;

	public static class Form extends FormBean {
		String title;
		String[] tags;
		FileProperty file;

		public void setTitle(String title) {
			this.title = title;
		}

		@Optional
		public void setTags(String[] tags) {
			this.tags = tags;
		}

		@Optional
		public void setFile(FileProperty file) {
			this.file = file;
		}
	}

	/**
	 * Allows multipart bodies up to 1 MiB (1024 * 1024 bytes), and plain requests are not checked
	 * against this limit.
	 */
	private final EvlaVio<Form> evlaVio = new EvlaVio<Form>(Form.class, 1024 * 1024);

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// The charset must be set before getWriter is called, or the writer will not encode its
		// output as UTF-8.
		response.setContentType("text/plain; charset=UTF-8");
		PrintWriter out = response.getWriter();
		Form form;
		try {
			form = evlaVio.create(request);
		}catch(EvlaVioException e) {
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			out.println(e.getMessage());
			return;
		}
		out.println("title: " + form.title);
		// Tags are optional, so when none are submitted they stay null and Arrays.toString prints
		// "null".
		out.println("tags: " + Arrays.toString(form.tags));
		if(form.file != null)
			out.println("file: " + form.file.getFileName() + ", " + form.file.getContentType()
					+ ", " + form.file.getBytes().length + " bytes");
	}

	public static void main(String[] args) throws Exception {
		// Listens on the loopback address only, on the port given as the first argument or 8080
		// otherwise.
		Server server = new Server(new InetSocketAddress("127.0.0.1",
				args.length > 0 ? Integer.parseInt(args[0]) : 8080));
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(Example.class, "/");
		server.setHandler(context);
		server.start();
		// Blocks the main thread until the server stops.
		server.join();
	}
}
