/* Stand-in for the maker's data reader library (com.calleto.data.reader): reads rows of a source. */
package com.calleto.data.reader;

public interface DataReader {

	DataTable read();
}
