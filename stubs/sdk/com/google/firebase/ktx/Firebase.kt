/** Stand-in for the Firebase KTX entry point: the receiver of the Kotlin extension properties. */
package com.google.firebase.ktx

object Firebase
