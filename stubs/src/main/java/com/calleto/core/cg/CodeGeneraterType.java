/* Stand-in for the maker's core framework (com.calleto.core): kinds of generated code. */
package com.calleto.core.cg;

public enum CodeGeneraterType {
	/** 以Search查询的BaseModel/BaseCrudController代码 */
	SEARCH
}
