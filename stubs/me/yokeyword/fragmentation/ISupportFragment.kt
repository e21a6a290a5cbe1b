// Stand-in replacement for Fragmentation's ISupportFragment, written for this project from the app's calls:
// a marker type for fragments handed to SupportActivity/SupportFragment (Array<ISupportFragment?> in the app).
// Every ISupportFragment is expected to be an androidx Fragment (SupportFragment implements it).
package me.yokeyword.fragmentation

interface ISupportFragment
