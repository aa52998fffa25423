package androidx.databinding

/** What the Android Gradle plugin would generate from the app's binding adapters: it has none. */
interface DataBindingComponent
