/*
 * Stand-in for firebase-jobdispatcher's FirebaseJobDispatcher, the type that both screens declare a
 * field of. The library is not served by any package registry, and nothing in the app calls a
 * member of this type.
 */
package com.firebase.jobdispatcher;

/**
 * An empty class with only the implicit no-argument constructor, while the library's dispatcher is
 * built from a driver and schedules jobs.
 */
public class FirebaseJobDispatcher {
}
