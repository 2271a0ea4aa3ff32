package com.elvatec.chatfind.api.models.search;

/**
 * Element type of the documents of CombinedObjectElasticSearch. No member of it is read yet.
 */
public class Combined {
}
