package com.elvatec.chatfind.api.models.search;

/**
 * Element type of the documents of PeopleObjectElasticSearch. No member of it is read yet.
 */
public class People {
}
