package co.quarevio.hometv.rest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * To ensure that you are aware of rest-request parameter that are required for request to be executed.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.PARAMETER)
@interface Required {}
