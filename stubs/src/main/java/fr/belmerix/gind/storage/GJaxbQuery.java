// Stand-in for the storage service's messages: a query on one collection, with its filter and sort as JSON text.
package fr.belmerix.gind.storage;

public class GJaxbQuery {

	private String collection;
	private String query;
	private String sort;

	public String getCollection() {
		return collection;
	}

	public void setCollection(String collection) {
		this.collection = collection;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}
}
