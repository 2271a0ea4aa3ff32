/*
 * Read-only Gson model of one search result page: Workplace documents with result, page and index
 * counts, and no setters.
 */
package com.elvatec.chatfind.api.models.search;

import com.google.gson.annotations.SerializedName;

public class WorkplaceObjectElasticSearch {

	@SerializedName("documents")
	Workplace[] documents;

	@SerializedName("totalResults")
	int totalResults;
	
	/**
	 * Filled from the JSON key page, not currentPage; absent keys leave the counts at 0.
	 */
	@SerializedName("page")
	int currentPage;

	@SerializedName("totalPages")
	int totalPages;
	
	@SerializedName("indexSize")
	int indexSize;
	
	public Workplace[] getDocuments() {
		return documents;
	}

	public int getTotalResults() {
		return totalResults;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public int getTotalPages() {
		return totalPages;
	}

	public int getIndexSize() {
		return indexSize;
	}
	
	
	
	
	
}
