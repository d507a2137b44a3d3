package com.dalteria.web;

import javax.ws.rs.Path;

/**
 * Resource class of the collection API registered by {@link RestService}.
 */
@Path("v1/collection/")
public class CollectionController {
}
