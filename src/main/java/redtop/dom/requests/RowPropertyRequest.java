/*
 * Picks one row map by index and delegates to a PropertyRequest for one property, passing this
 * request's own source so the value reaches the same listener.
 */
package redtop.dom.requests;

import java.util.List;
import java.util.Map;

import redtop.dom.Request;
import redtop.dom.RequestListener;
import redtop.ui.Result;

public class RowPropertyRequest extends Request {
    private List producer;
    private int row;
    private String property;

    public RowPropertyRequest(RequestListener source, List producer, int row, String property) {
        super(source);
        this.producer=producer;
        this.row=row;
        this.property=property;
    }
    public void process() {
        try {
        Map rowMap = (Map)producer.get(row);
            PropertyRequest propReq = new PropertyRequest(this.getSource(),rowMap,  property);
            propReq.process();
        } catch(ArrayIndexOutOfBoundsException err) {
            deliverObject(new Result.NoSuchRow(producer, String.valueOf(row)), false);
        } catch (Exception err) {
            deliverObject(new Result.MiscException(err), false);
        }
    }
}
