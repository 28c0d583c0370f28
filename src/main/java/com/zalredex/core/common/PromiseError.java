package com.zalredex.core.common;

/**
 * The error a Promise holds.
 */
public interface PromiseError {
}
