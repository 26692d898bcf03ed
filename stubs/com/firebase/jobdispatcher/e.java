/*
 * Stand-in for the job dispatcher type that both screens declare a field of, under the name they
 * import. The firebase-jobdispatcher library is not served by any package registry, and nothing in
 * the app calls a member of this type.
 */
package com.firebase.jobdispatcher;

public class e {
}
