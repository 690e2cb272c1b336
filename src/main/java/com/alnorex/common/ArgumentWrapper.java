/*
 * Mutable holder for one value, so it can be set and read through a shared reference; get returns
 * null until set is called.
 */
package com.alnorex.common;

public class ArgumentWrapper<T> {

    private T wapperedObject;

    public void set(T param) { wapperedObject = param; }
    public T get() { return wapperedObject; }

}
