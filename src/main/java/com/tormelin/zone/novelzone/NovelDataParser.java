package com.tormelin.zone.novelzone;

/**
 * Reads the data of a book read online for the payment of its chapters (handed to the payment
 * helper, which asks it).
 */
public class NovelDataParser
{
}
