/*
 * Stand-in for the Facebook SDK's FacebookException: a failed login (the stand-in reports none).
 */
package com.facebook;

public class FacebookException extends RuntimeException {
}
