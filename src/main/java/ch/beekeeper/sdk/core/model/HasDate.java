/*
 * Message implements it by returning its created date.
 */
package ch.beekeeper.sdk.core.model;

import java.util.Date;

/**
 * A model with one date that lists are ordered and paged by (e.g. the oldest loaded item).
 */
public interface HasDate {

    Date getDate();
}
