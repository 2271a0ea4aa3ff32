package com.elvatec.chatfind.api.models.search;

/**
 * Element type of the documents of WorkplaceObjectElasticSearch. No member of it is read yet.
 */
public class Workplace {
}
