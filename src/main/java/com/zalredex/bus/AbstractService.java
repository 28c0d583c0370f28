/*
 * Empty base that the abstract service classes extend to become a Service.
 */
package com.zalredex.bus;

public abstract class AbstractService<T> implements Service {
}
