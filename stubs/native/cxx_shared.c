/*
 * Stand-in for the C++ runtime libc++_shared.so that MeetingHelper loads for the video-meeting
 * engine: an empty shared library, built with gcc by .ci/prepare.sh into target/native.
 */
int cxx_shared_stand_in = 0;
