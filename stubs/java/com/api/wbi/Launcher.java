// Stands in for the host platform (not part of the product): the launcher that starts the server.
package com.api.wbi;

import java.io.IOException;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.MultipartConfigElement;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import com.api.wbi.bus.impl.HostSettings;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.jersey.servlet.ServletContainer;

/**
 * Stands in for the host platform (not part of the product): starts Jetty with the product's web
 * layer (Jersey, package com.zalredex.web) at /api/*, multipart enabled, the host's mobile-mode
 * API servlet at /mobilemode/api/*, its paged list at /host/table/datas and its scheduler's snapshot job at /host/snapshotJob, on the port server.port of the settings (default 8080).
 */
public class Launcher {

    public static void main(String[] args) throws Exception {
        String port = HostSettings.get("server.port");
        start(port == null ? 8080 : Integer.parseInt(port.trim())).join();
    }

    /**
     * Starts the server on the port (0 takes a free one) and answers it started.
     */
    public static Server start(int port) throws Exception {
        Server server = new Server(port);
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/");
        ServletHolder api = new ServletHolder(new ServletContainer());
        api.setInitParameter("jersey.config.server.provider.packages", "com.zalredex.web");
        api.getRegistration().setMultipartConfig(new MultipartConfigElement(System.getProperty("java.io.tmpdir")));
        context.addServlet(api, "/api/*");
        // Reads the request's parameters before Jersey opens its body, as the host does; once the
        // body is opened the servlet request no longer gives the form's parameters.
        context.addFilter(new FilterHolder(new Filter() {
            public void init(FilterConfig config) {
            }

            public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
                request.getParameterMap();
                chain.doFilter(request, response);
            }

            public void destroy() {
            }
        }), "/api/*", EnumSet.of(DispatcherType.REQUEST));
        context.addServlet("com.api.mobilemode.MobileModeApiServlet", "/mobilemode/api/*");
        context.addServlet(TableDataServlet.class, "/host/table/datas");
        context.addServlet(SnapshotJobServlet.class, "/host/snapshotJob");
        server.setHandler(context);
        server.start();
        return server;
    }
}
