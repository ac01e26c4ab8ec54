/*
 * A map-keyed cell value factory that keeps its key so getKey can return it.
 */
package oblafen.framework.controls.grid;

import javafx.scene.control.cell.MapValueFactory;

public class GridValueFactory<T> extends MapValueFactory<T> {
	
	private Object readableKey;
	
	public GridValueFactory(Object key) {
		super(key);
		readableKey = key;
	}

	public Object getKey(){
		return readableKey;
	}
}
