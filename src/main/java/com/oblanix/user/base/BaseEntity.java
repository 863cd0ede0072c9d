/*
 * Serializable holder for an error code, which defaults to 0, and an error text, both exposed
 * through plain accessors.
 */
package com.oblanix.user.base;

import java.io.Serializable;

public class BaseEntity implements Serializable {
 private int error = 0;
 private String errortext;

 public void setError(int error) {
  this.error = error;
 }

 public int getError() {
  return error;
 }

 public void setErrorText(String errortext) {
  this.errortext = errortext;
 }

 public String getErrorText() {
  return errortext;
 }
}
