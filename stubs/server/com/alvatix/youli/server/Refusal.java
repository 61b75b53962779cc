package com.alvatix.youli.server;

/** A refusal: a non-zero status with a short message the client shows. */
public class Refusal extends RuntimeException {
    final int status;

    public Refusal(String message) {
        this(1, message);
    }

    public Refusal(int status, String message) {
        super(message);
        this.status = status;
    }
}
