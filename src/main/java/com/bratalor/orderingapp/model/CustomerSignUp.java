package com.bratalor.orderingapp.model;

/**
 * The customer part of a sign-up answer; nothing reads it.
 */
public class CustomerSignUp {
}
