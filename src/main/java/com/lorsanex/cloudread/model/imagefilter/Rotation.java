/*
 * Four image orientations in 90-degree steps, starting from unrotated.
 */
package com.lorsanex.cloudread.model.imagefilter;

public enum Rotation {
  NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;
}
