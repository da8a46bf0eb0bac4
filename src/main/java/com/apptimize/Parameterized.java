package com.apptimize;

// What a request builder builds: a bucket that tracked data is sent under.
interface Parameterized {
}
