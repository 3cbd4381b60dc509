package core.ui.adapter;

import db.Column;
import data.delegate.Record;

/**
 * Each Record override forwards to a method of another name that calls the superclass version, so both
 * entry points reach the base logic without recursing.
 */
public class ItemRow extends Record {

	public ItemRow(Column... field) {
		super(field);
	}

	@Override
	public Record putValue(String fieldName, Object value) {
		this.setValue(fieldName, value);
		return this;
	}

	@Override
	public Record copyFrom(Record record) {
		this.putAllValues(record);
		return this;
	}

	@Override
	public Record setFields(Column[] fields) {
		this.putAllFields(fields);
		return this;
	}

	/**
	 * Define um valor para um campo
	 * 
	 * @param fieldName
	 *            Nome do campo
	 * @param value
	 *            Novo valor para o campo
	 * @return
	 */
	public ItemRow setValue(String fieldName, Object value) {
		super.putValue(fieldName, value);
		return this;
	}

	/**
	 * Altera todos os valores do datarecord a partir de outro datarecord
	 * 
	 * @param record
	 *            Datarecord de origem
	 * @return
	 */
	public ItemRow putAllValues(Record record) {
		super.copyFrom(record);
		return this;
	}

	/**
	 * Define ou altera todos os campos
	 * 
	 * @param fields
	 *            Lista de campos
	 * @return
	 */
	public ItemRow putAllFields(Column[] fields) {
		super.setFields(fields);
		return this;
	}

	/**
	 * Passes only the field list of record to the base constructor. Values are copied through
	 * putAllValues.
	 */
	public ItemRow(Record record) {
		super(record.getFields());
	}

}
