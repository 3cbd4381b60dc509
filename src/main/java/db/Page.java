/*
 * Holds one page of query results, each row a Columns, along with the page number, page size and
 * total row count. The page count is zero when there are no rows and one when pageSize is zero or
 * less. Otherwise it is ceil(total/size), e.g. 45 rows at 20 per page gives 3.
 */
package db;

public class Page
{
	private int pageNumber;
	private int pageSize;
	private int totalCount;
	private Columns[] items;

	/**
	 * items must not be null, because its length is read.
	 */
	protected Page(int pageSize, int pageNumber, int totalCount, Columns[] items)
	{
		setPageSize(pageSize);
		setPageNumber(pageNumber);

		if (totalCount > 0)
		{
			setPageCount(pageSize > 0 ? (int) Math.ceil((double) totalCount / (double) pageSize) : 1);
		}
		else
		{
			setPageCount(0);
		}

		setTotalCount(totalCount);
		setItems(items);
		setItemCount(items.length);
	}

	private void setItemCount(int itemCount)
	{
	}

	private void setPageCount(int pageCount)
	{
	}

	private void setPageNumber(int pageNumber)
	{
		this.pageNumber = pageNumber;
	}

	private void setPageSize(int pageSize)
	{
		this.pageSize = pageSize;
	}

	private void setItems(Columns[] items)
	{
		this.items = items;
	}

	private void setTotalCount(int totalCount)
	{
		this.totalCount = totalCount;
	}

	public int getPageNumber()
	{
		return pageNumber;
	}

	public int getPageSize()
	{
		return pageSize;
	}

	public Columns[] getItems()
	{
		return items;
	}

	public int getTotalCount()
	{
		return totalCount;
	}
}
