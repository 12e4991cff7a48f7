package com.cylanor.kjdk.kora;

/**
 * Signals that a queue holds no message to dequeue or browse.
 */
public class AQEmptyException extends Exception
{
    private static final long serialVersionUID = 1L;
}
