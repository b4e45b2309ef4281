/*
 * Builds an OData-style resource URI from a service root, an entity set, an optional key in
 * parentheses and a query string. Calls chain, and build joins the path and query parts.
 */
package com.sap.support.connectivity.b1.util;

public class UriBuilder {
  private final StringBuilder uri;
  private final StringBuilder query;

  private static final String URLSEPARATOR = "/";

  private UriBuilder(String serviceUri, String entitySetName) {
    this.uri = new StringBuilder(serviceUri).append(URLSEPARATOR).append(entitySetName);
    this.query = new StringBuilder();
  }

  /**
   * Example: serviceUri("svc", "Items", "5").addQuery("top", "10").build() gives
   * "svc/Items(5)/?top=10".
   */
  public static final UriBuilder serviceUri(final String serviceUri, final String entitySetName, final String id) {
    UriBuilder b = new UriBuilder(serviceUri, entitySetName);
    return b.id(id);
  }

  public static final UriBuilder serviceUri(final String serviceUri, final String entitySetName) {
    return new UriBuilder(serviceUri, entitySetName);
  }

  private final UriBuilder id(final String id) {
    if (id == null)
      throw new IllegalArgumentException("Null is not an allowed id");

    uri.append("(").append(id).append(")");

    return this;
  }

  public final UriBuilder addQuery(final String queryParameter, final String value) {
    if (value != null) {
      // The first added parameter opens the query with "/?" and later ones use "&"; a null value
      // adds nothing, and values are appended unencoded.
      query.append((query.length() == 0) ? "/?" : "&");
      query.append(queryParameter).append("=").append(value);
    }
    return this;
  }

  public String build() {
    return uri.toString() + query;
  }
}
