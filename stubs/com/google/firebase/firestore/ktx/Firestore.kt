// Stand-in for the Cloud Firestore Kotlin extension (firebase-firestore-ktx), which is not served:
// Firebase.firestore gives the in-memory stand-in FirebaseFirestore; written for this project.
package com.google.firebase.firestore.ktx

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.ktx.Firebase

val Firebase.firestore: FirebaseFirestore
    get() = FirebaseFirestore.getInstance()
