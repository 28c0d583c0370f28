package com.zalredex.web;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.PreMatching;
import javax.ws.rs.ext.Provider;

/**
 * Every web call answers GET and POST alike, but Jersey allows one HTTP method per resource
 * method: the methods are declared @GET and a POST is matched as a GET. The servlet request stays
 * a POST, so its form parameters still reach request2Map.
 */
@Provider
@PreMatching
public class PostAsGetFilter implements ContainerRequestFilter {

    @Override
    public void filter(ContainerRequestContext context) {
        if ("POST".equals(context.getMethod())) {
            context.setMethod("GET");
        }
    }
}
