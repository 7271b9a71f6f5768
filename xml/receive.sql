create table if not exists regionalism(id int, name varchar(100), szcode varchar(50));
create table if not exists selectvalue(id int, ctrlname varchar(100), textlist varchar(500), ctrlvalue varchar(500), by1 varchar(50));
