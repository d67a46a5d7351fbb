/*
 * Empty marker interface that the model classes here implement as a shared type.
 */
package com.lorsanex.cloudread.model;

public interface BaseType {
}
