package com.draterel.render;

/**
 * Thrown when a report cannot be rendered or written.
 *
 */
public class RenderingException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param message what failed
     * @param cause the underlying error, or null
     */
    public RenderingException(String message, Throwable cause) {
        // The cause may be null, as when no template matches an object's type.
        super(message, cause);
    }

}
