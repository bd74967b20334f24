// Stand-in, written from the project's callers, for the maker's framework class BaseVo.
package com.melnelor.bdf.base.common.vo;

import java.io.Serializable;

/** Base of the value objects that mirror a domain interface T (TaskDto, SyncAppDto). */
public abstract class BaseVo<T> implements Serializable {
}
